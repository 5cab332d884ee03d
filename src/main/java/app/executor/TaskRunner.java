/*
 * Lazily creates one shared thread pool and passes runnables to it, dropping null tasks. Core and
 * maximum sizes are both 15 and the queue is unbounded, so the pool grows to 15 threads and then
 * queues every further task without limit. The 30-second keep-alive does not retire core threads
 * by default.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一线程池管理器
 * <p>
 * {@code execute} 不返回 {@code Future}，所有任务共享同一个无界队列。
 */
public class TaskRunner {

    public static TaskRunner instance;

    public LinkedBlockingQueue<Runnable> queue;
    public ExecutorService executor;

    public TaskRunner() {
        // 固定 15 个核心线程
        int corePoolSize = 15;
        // 最大 15 个线程，与核心线程数一致
        int maximumPoolSize = 15;
        // 线程空闲存活时间
        long keepAliveTime = 30;
        // 时间单位
        TimeUnit unit = TimeUnit.SECONDS;
        // 无界队列
        queue = new LinkedBlockingQueue<>();

        executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                queue
        );
    }

    /**
     * synchronized makes sure only one instance is created when threads race on the first call.
     */
    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void execute(Runnable task) {
        // Null tasks are ignored here, whereas ThreadPoolExecutor would throw NullPointerException
        // for them.
        if (task == null) return;

        executor.execute(task);
    }
}
