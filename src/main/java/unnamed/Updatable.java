package unnamed;

/**
 * Receives the result of a dialog or a state change as a byte code.
 */
public interface Updatable
{
  public void onStateChange(byte newState);
}
