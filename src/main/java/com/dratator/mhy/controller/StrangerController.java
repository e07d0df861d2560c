/*
 * Exposes one paged stranger query that forwards straight to the IStrangersService API. None of
 * the parameters is marked @RequestBody, so Spring binds strangerId and the fields of PeerQuery
 * and PagedQuery from request parameters.
 */
package com.dratator.mhy.controller;

import com.hxmz.api.IStrangersService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Peer;
import com.hxmz.dto.business.PeerQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.StrangersService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "陌生人接口")
@RestController
@RequestMapping("/stranger")
public class StrangerController {

    /**
     * Created with new inside the controller rather than injected by Spring.
     */
    IStrangersService strangersService = new StrangersService();

    @ApiOperation("陌生人查询")
    @PostMapping("/list")
    public PagedResponse<Peer> list(String strangerId, PeerQuery peerQuery, PagedQuery pagedQuery){
        return strangersService.queryStrangerPeersPaged(strangerId, peerQuery, pagedQuery);
    }
}
