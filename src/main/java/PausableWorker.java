/**
 * Runs a background thread that sleeps in one-second steps while paused and yields otherwise,
 * looping until worker is set to null.
 */
public final class PausableWorker implements Runnable{
    public volatile Thread worker;
    public volatile boolean paused = true;

    public PausableWorker(CrosswordCanvas crosswordCanvas) {
    }

    public final void start()
    {
        // Only the first call creates a thread.
        if (worker == null)
        {
            worker = new Thread(this);
            worker.start();
        }
    }

    public final void run()
    {
        while (worker != null)
        {
            while(paused)
            {
                try {
                    Thread.sleep(1000L);
                }
                catch (Exception e){}
            }
            Thread.yield();
        }
    }
}
