/* Stand-in of the Niagara host API, written from this module's calls: a module, the classes and files beside one META-INF/module.xml. */
package javax.baja.sys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

public final class BModule {
  private static final String MODULE_XML = "META-INF/module.xml";
  /** The URL of the module's root, ending in a slash. */
  private final String root;

  private BModule(String root) { this.root = root; }

  /** The module that holds the class. */
  static BModule of(Class<?> cls) {
    String file = cls.getName().replace('.', '/') + ".class";
    String url = cls.getClassLoader().getResource(file).toString();
    return new BModule(url.substring(0, url.length() - file.length()));
  }

  /** The module of that name on the class path, else null. */
  public static BModule find(String name) {
    try {
      for (URL xml : Collections.list(BModule.class.getClassLoader().getResources(MODULE_XML))) {
        String url = xml.toString();
        BModule module = new BModule(url.substring(0, url.length() - MODULE_XML.length()));
        if (module.getModuleName().equals(name)) { return module; }
      }
      return null;
    } catch (IOException e) {
      throw new BajaRuntimeException(e);
    }
  }

  /** The name that the module's META-INF/module.xml declares. */
  public String getModuleName() {
    try (InputStream in = open(MODULE_XML)) {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getAttribute("name");
    } catch (Exception e) {
      throw new BajaRuntimeException(e);
    }
  }

  /** Opens a file of the module by its path from the module's root. */
  public InputStream open(String path) throws IOException { return new URL(root + path).openStream(); }
}
