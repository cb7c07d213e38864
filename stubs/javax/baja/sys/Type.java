/* Stand-in of the Niagara host API, written from this module's calls: the host's view of a class. */
package javax.baja.sys;

public final class Type {
  private final Class<?> cls;

  Type(Class<?> cls) { this.cls = cls; }

  /** The class name without its leading B. */
  public String getTypeName() { return cls.getSimpleName().substring(1); }

  public BModule getModule() { return BModule.of(cls); }

  /** True when this type is the given type or a subtype of it. */
  public boolean is(Type type) { return type.cls.isAssignableFrom(cls); }

  @Override
  public String toString() { return getTypeName(); }
}
