/* Stand-in of the Niagara host API, written from this module's calls: who a call is made for. */
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context {
  BUser getUser();
}
