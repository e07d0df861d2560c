// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service.base;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.query.PagedQuery;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Helpers shared by the platform's services; their state is Store.DATA. */
public abstract class BaseService {
    /** Page size when a query gives none */
    protected static final int DEFAULT_LIMIT = 100;

    /** One page of the matches, as copies; total counts every match. */
    protected static <T> PagedResponse<T> page(Stream<T> matches, PagedQuery pagedQuery) {
        List<T> all = matches.collect(Collectors.toList());
        int from = pagedQuery == null ? 0 : Math.min(Math.max(pagedQuery.start, 0), all.size());
        int limit = pagedQuery == null || pagedQuery.limit <= 0 ? DEFAULT_LIMIT : pagedQuery.limit;
        PagedResponse<T> response = new PagedResponse<>();
        response.total = all.size();
        response.result = all.subList(from, from + Math.min(limit, all.size() - from)).stream()
                .map(BaseService::copy).collect(Collectors.toList());
        return response;
    }

    /** The first item with the given id, or null. */
    protected static <T> T byId(List<T> items, String id, Function<T, String> idOf) {
        return items.stream().filter(item -> Objects.equals(idOf.apply(item), id)).findFirst().orElse(null);
    }

    /** Lays patch over the stored item with the given id; a copy of the result, or null for an unknown id. */
    protected static <T> T update(List<T> items, String id, Function<T, String> idOf, Object patch) {
        T old = byId(items, id, idOf);
        if (old == null) {
            return null;
        }
        T updated = merge(old, patch);
        items.replaceAll(item -> item == old ? updated : item);
        return copy(updated);
    }

    /** A detached copy, so callers never change the stored state by hand. */
    protected static <T> T copy(T item) {
        return item == null ? null : merge(item, null);
    }

    /** A new object: base with every non-null field of patch laid over it. */
    @SuppressWarnings("unchecked")
    protected static <T> T merge(T base, Object patch) {
        JSONObject json = JSON.parseObject(JSON.toJSONString(base));
        if (patch != null) {
            json.putAll(JSON.parseObject(JSON.toJSONString(patch)));
        }
        return (T) json.toJavaObject(base.getClass());
    }

    /** True when wanted is blank or equals value. */
    protected static boolean is(String wanted, String value) {
        return StrUtil.isEmpty(wanted) || wanted.equals(value);
    }

    /** True when no values are given or value is one of them. */
    protected static boolean in(String[] values, String value) {
        return ArrayUtil.isEmpty(values) || ArrayUtil.contains(values, value);
    }

    /**
     * True when time lies from start to end, both inclusive; a blank bound is open. Times compare
     * as their yyyy-MM-dd HH:mm:ss text, so "T" or " " and any zone suffix compare alike.
     */
    protected static boolean within(String time, String start, String end) {
        String t = clock(time);
        return (StrUtil.isBlank(start) || t.compareTo(clock(start)) >= 0) && (StrUtil.isBlank(end) || t.compareTo(clock(end)) <= 0);
    }

    private static String clock(String time) {
        return StrUtil.sub(StrUtil.nullToEmpty(time).replace('T', ' '), 0, 19);
    }
}
