/*
 * Stores a tree of staff group classifications through a Spring Data repository. Saving replaces
 * the whole table: every row is deleted, then the submitted tree is walked depth-first. Each node
 * gets its level, its position among its siblings, an id if it has none and a leaf flag, and each
 * child is linked to its saved parent. Querying returns only the level-0 nodes, ordered by sortBy.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.StrUtil;

import com.dratator.mhy.dao.StaffGroupClassifyDao;
import com.dratator.mhy.entity.StaffGroupClassify;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class StaffGroupClassifyServiceImpl {
    @Autowired
    StaffGroupClassifyDao classifyDao;

    /**
     * The example entity sets only treeLevel 0, so only root nodes are returned, ordered by their
     * sortBy value.
     */
    public List<StaffGroupClassify> queryStaffGroupClassify(){
        StaffGroupClassify staffGroupClassify = new StaffGroupClassify();
        staffGroupClassify.setTreeLevel(0);
        Example<StaffGroupClassify> example = Example.of(staffGroupClassify);
        return classifyDao.findAll(example, Sort.by("sortBy"));
    }

    @Transactional
    public Boolean saveStaffGroupClassifyStart(List<StaffGroupClassify> classifies){
        // Deleting everything before rebuilding means nodes left out of the submitted tree are
        // gone afterwards; it runs inside the method's transaction together with the saves.
        classifyDao.deleteAllInBatch();
        saveStaffGroupClassify(classifies,0);
        return true;
    }


    public void saveStaffGroupClassify(List<StaffGroupClassify> classifies,Integer  treeLevel){
        if(CollUtil.isNotEmpty(classifies)){
            // The counter restarts for each sibling list, so three siblings get sortBy 0, 1 and 2.
            int sort = 0;
            for(StaffGroupClassify classify : classifies){
                classify.setTreeLevel(treeLevel);
                classify.setSortBy(sort++);
                // Submitted ids are kept; an empty id is replaced by a random UUID written without
                // dashes.
                if(StrUtil.isEmpty(classify.getId())){
                    classify.setId(UUID.randomUUID().toString(true));
                }
                List<StaffGroupClassify> children = classify.getChildren();
                if(CollUtil.isEmpty(children)){
                    classify.setIsLeaf(true);
                }else{
                    classify.setIsLeaf(false);
                }
                // Children are detached before saving, so save persists only this node; the
                // returned saved instance then becomes the parent of each child, and the children
                // are saved recursively at treeLevel + 1.
                classify.setChildren(null);
                 classify = classifyDao.save(classify);
                if(CollUtil.isNotEmpty(children)){
                    for(StaffGroupClassify child : children){
                        child.setParent(classify);
                    }
                    saveStaffGroupClassify(children,treeLevel + 1);
                }
            }
        }
    }

}
