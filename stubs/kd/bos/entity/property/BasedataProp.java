/*
 * Stand-in for the host platform's base data (single reference) field property.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata", baseEntityId, null);
    }
}
