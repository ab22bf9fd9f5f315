package e.client.config;

/**
 * Holds flags in memory only; every new instance starts with them false.
 */
public class DebugConfiguration {
  public boolean DisplayImageNameOnLongClicks = false; // Not assigned from settings.
    
  
  
  
  public DebugConfiguration() {
  }
  

}
