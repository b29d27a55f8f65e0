package com.lanlador.paysdk.framework.core;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网关应答的内存缓存, 按缓存名和请求参数(不含时间戳)分开保存, 到期作废
 */
public class ResponseCache<T> {
    private static final Map<String, Map<String, Object[]>> caches = new HashMap<String, Map<String, Object[]>>();

    public String buildKey(Map<String, String> params, String timestampKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals(timestampKey)) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return sb.toString();
    }

    /** 取出缓存名对应的缓存并丢弃已过期的条目 */
    public void load(String cacheName) {
        synchronized (caches) {
            Map<String, Object[]> cache = caches.get(cacheName);
            if (cache == null) {
                caches.put(cacheName, new HashMap<String, Object[]>());
                return;
            }
            long now = System.currentTimeMillis();
            cache.values().removeIf(v -> (Long) v[1] < now);
        }
    }

    @SuppressWarnings("unchecked")
    public T get(String cacheName, String key) {
        synchronized (caches) {
            Map<String, Object[]> cache = caches.get(cacheName);
            Object[] v = cache == null ? null : cache.get(key);
            if (v == null || (Long) v[1] < System.currentTimeMillis()) return null;
            return (T) v[0];
        }
    }

    public void put(String cacheName, String key, T value, long ttlMs) {
        synchronized (caches) {
            Map<String, Object[]> cache = caches.get(cacheName);
            if (cache == null) {
                cache = new HashMap<String, Object[]>();
                caches.put(cacheName, cache);
            }
            cache.put(key, new Object[]{value, System.currentTimeMillis() + ttlMs});
        }
    }

    /** 清空全部缓存(SDK 销毁时) */
    public static void clearAll() {
        synchronized (caches) {
            caches.clear();
        }
    }
}
