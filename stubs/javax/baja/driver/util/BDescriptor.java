/* Stand-in of the Niagara host API, written from this module's calls: a descriptor with its state, in progress while it executes. */
package javax.baja.driver.util;

public class BDescriptor extends BAbstractDescriptor {
  private volatile BDescriptorState state = BDescriptorState.idle;

  public BDescriptorState getState() { return state; }

  @Override
  public void doExecute() {
    state = BDescriptorState.inProgress;
    try {
      super.doExecute();
    } finally {
      state = BDescriptorState.idle;
    }
  }
}
