/*
 * Stand-in for OkHttpFinal's HttpTaskHandler: keeps the running calls of each HttpCycleContext
 * key, so that removeTask(key) cancels them (their callbacks are then not delivered).
 */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HttpTaskHandler {

    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();
    private final Map<String, List<Call>> tasks = new HashMap<>();

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    synchronized void addTask(String key, Call call) {
        List<Call> list = tasks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            tasks.put(key, list);
        }
        list.add(call);
    }

    synchronized void done(String key, Call call) {
        List<Call> list = tasks.get(key);
        if (list != null) {
            list.remove(call);
            if (list.isEmpty()) tasks.remove(key);
        }
    }

    public synchronized void removeTask(String key) {
        List<Call> list = tasks.remove(key);
        if (list != null) {
            for (Call c : list) c.cancel();
        }
    }
}
