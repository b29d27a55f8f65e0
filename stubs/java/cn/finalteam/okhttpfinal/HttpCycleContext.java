/*
 * Stand-in for OkHttpFinal's HttpCycleContext: a screen whose requests are cancelled together
 * (HttpTaskHandler.removeTask) when it goes away.
 */
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {
    String getHttpTaskKey();
}
