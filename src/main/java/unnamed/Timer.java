/*
 * Measures milliseconds since start. getElapsedTime uses endTime when it is positive and the live
 * clock otherwise, and truncates the long difference to int.
 */
package unnamed;

public final class Timer
{
  private long startTime;
  private long endTime;

  public final void start()
  {
    startTime = System.currentTimeMillis();
  }

  public final long getStartTime() {
    return startTime;
  }

  public final void reset() {
    startTime = endTime = 0L;
  }

  public final int getElapsedTime()
  {
    if (endTime > 0L) {
      return (int)(endTime - startTime);
    }
    return (int)(System.currentTimeMillis() - startTime);
  }
}
