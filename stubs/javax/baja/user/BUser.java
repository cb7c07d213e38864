/* Stand-in of the Niagara host API, written from this module's calls: a station user. */
package javax.baja.user;

public class BUser {
  private final String username;

  public BUser(String username) { this.username = username; }

  public String getUsername() { return username; }
}
