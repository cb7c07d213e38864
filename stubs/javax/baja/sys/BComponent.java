/* Stand-in of the Niagara host API, written from this module's calls: a component of the station's tree, with its slots. */
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

public class BComponent extends BValue {
  private static final AtomicInteger HANDLES = new AtomicInteger();
  private static final Logger log = Logger.getLogger("sys");

  private final Integer handle = HANDLES.incrementAndGet();
  /** The slots in order: the frozen properties, then the dynamic ones. Guarded by itself. */
  private final Map<String, BValue> slots = new LinkedHashMap<>();
  private volatile BComponent parent;
  private volatile String name;
  private volatile boolean running;

  /** Names the slots of this class from their static fields and gives each property its default. */
  public BComponent() {
    List<Class<?>> classes = new ArrayList<>();
    for (Class<?> c = getClass(); c != BComponent.class; c = c.getSuperclass()) { classes.add(0, c); }
    for (Class<?> c : classes) {
      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers()) || (f.getType() != Property.class && f.getType() != Action.class)) { continue; }
        try {
          f.setAccessible(true);
          Object slot = f.get(null);
          if (slot instanceof Action) {
            ((Action) slot).name = f.getName();
          } else {
            Property p = (Property) slot;
            p.name = f.getName();
            BValue value = p.getDefaultValue();
            // A component default is a new instance of its class, so no two parents share it.
            if (value instanceof BComponent) { value = (BValue) value.getClass().getDeclaredConstructor().newInstance(); }
            put(p.name, value);
          }
        } catch (ReflectiveOperationException e) {
          throw new BajaRuntimeException(e);
        }
      }
    }
  }

  public static Property newProperty(int flags, boolean value, BFacets facets) { return new Property(BBoolean.make(value)); }

  public static Property newProperty(int flags, int value, BFacets facets) { return new Property(BInteger.make(value)); }

  public static Property newProperty(int flags, String value, BFacets facets) { return new Property(BString.make(value)); }

  public static Property newProperty(int flags, BValue value, BFacets facets) { return new Property(value); }

  public static Action newAction(int flags, BValue argument) { return new Action(); }

  private void put(String slotName, BValue value) {
    if (value instanceof BComponent) {
      ((BComponent) value).parent = this;
      ((BComponent) value).name = slotName;
    }
    synchronized (slots) { slots.put(slotName, value); }
  }

  public BValue get(String slotName) {
    synchronized (slots) { return slots.get(slotName); }
  }

  public BValue get(Property p) { return get(p.name); }

  public void set(Property p, BValue value, Context cx) {
    synchronized (slots) { slots.put(p.name, value); }
    changed(p, cx);
  }

  public int getInt(Property p) { return ((BInteger) get(p)).getInt(); }

  public void setInt(Property p, int value, Context cx) { set(p, BInteger.make(value), cx); }

  public boolean getBoolean(Property p) { return ((BBoolean) get(p)).getBoolean(); }

  public void setBoolean(Property p, boolean value, Context cx) { set(p, BBoolean.make(value), cx); }

  public String getString(Property p) { return get(p).toString(); }

  public void setString(Property p, String value, Context cx) { set(p, BString.make(value), cx); }

  /** Adds a dynamic slot; a component must be legal to both sides, and is started under a running parent. */
  public void add(String slotName, BValue value, int flags) {
    if (value instanceof BComponent) {
      BComponent kid = (BComponent) value;
      if (!isChildLegal(kid)) { throw new IllegalChildException("baja", "illegalChild", null); }
      if (!kid.isParentLegal(this)) { throw new IllegalParentException("baja", "illegalParent", null); }
    }
    put(slotName, value);
    if (running && value instanceof BComponent) { setRunning((BComponent) value, true); }
  }

  /** Removes a slot; a removed component is stopped. */
  public void remove(String slotName) {
    BValue value;
    synchronized (slots) { value = slots.remove(slotName); }
    if (value instanceof BComponent) {
      ((BComponent) value).parent = null;
      setRunning((BComponent) value, false);
    }
  }

  /** The child components that are instances of the class, in slot order. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls) {
    List<T> kids = new ArrayList<>();
    synchronized (slots) {
      for (BValue value : slots.values()) {
        if (value instanceof BComponent && cls.isInstance(value)) { kids.add(cls.cast(value)); }
      }
    }
    return kids.toArray((T[]) Array.newInstance(cls, kids.size()));
  }

  /** Stand-in helper: this component and every component below it, parent first. */
  public List<BComponent> getTree() {
    List<BComponent> tree = new ArrayList<>();
    tree.add(this);
    for (BComponent kid : getChildren(BComponent.class)) { tree.addAll(kid.getTree()); }
    return tree;
  }

  /** Marks the component and every one below it running or not, parent first, calling started() or stopped(). */
  static void setRunning(BComponent c, boolean run) {
    if (c.running == run) { return; }
    c.running = run;
    try {
      if (run) { c.started(); } else { c.stopped(); }
    } catch (Exception e) {
      log.log(Level.WARNING, (run ? "started" : "stopped") + " failed: " + c.getSlotPathOrd(), e);
    }
    for (BComponent kid : c.getChildren(BComponent.class)) { setRunning(kid, run); }
  }

  /** Calls the public do&lt;Name&gt; method of the action; a checked exception comes out wrapped. */
  public BValue invoke(Action action, BValue argument, Context cx) {
    String method = "do" + Character.toUpperCase(action.name.charAt(0)) + action.name.substring(1);
    try {
      return (BValue) getClass().getMethod(method).invoke(this);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException) { throw (RuntimeException) e.getCause(); }
      throw new BajaRuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new BajaRuntimeException(e);
    }
  }

  public String getName() { return name; }

  public BComponent getParent() { return parent; }

  public Object getHandle() { return handle; }

  public BOrd getHandleOrd() { return BOrd.make("h:" + handle); }

  public BOrd getSlotPathOrd() {
    String path = "";
    for (BComponent c = this; c.parent != null; c = c.parent) { path = "/" + c.name + path; }
    return BOrd.make("slot:" + (path.isEmpty() ? "/" : path));
  }

  public String getDisplayName(Context cx) { return SlotPath.unescape(name); }

  public boolean isRunning() { return running; }

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void changed(Property p, Context cx) {}

  public boolean isParentLegal(BComponent p) { return true; }

  public boolean isChildLegal(BComponent kid) { return true; }

  public BIcon getIcon() { return null; }

  public boolean isNavChild() { return true; }

  @Override
  public String toString() { return getSlotPathOrd().toString(); }
}
