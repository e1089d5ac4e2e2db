/*
 * Stand-in for the sibling library's factory of data services by entity number.
 */
package kd.hdtc.hrdbs.business.entity;

public class CommonEntityServiceFactory {

    public static IBaseEntityService getEntityService(String entityNumber) {
        return new BaseEntityService(entityNumber);
    }
}
