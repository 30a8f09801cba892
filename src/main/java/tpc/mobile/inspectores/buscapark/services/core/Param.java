package tpc.mobile.inspectores.buscapark.services.core;

/**
 * Par nombre=valor que se envía al servicio; el valor puede ser null y entonces no se envía.
 */
public class Param {

    private final String name;
    private final Object value;

    public Param(String name, String value) {
        this(name, (Object) value);
    }

    public Param(String name, Boolean value) {
        this(name, (Object) value);
    }

    public Param(String name, Double value) {
        this(name, (Object) value);
    }

    public Param(String name, Float value) {
        this(name, (Object) value);
    }

    /**
     * Private, so only String, Boolean, Double and Float values get in. A bare null literal does
     * not compile because it matches every public overload, so pass a typed null.
     */
    private Param(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
