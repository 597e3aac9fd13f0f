package SolbeRix;

import java.util.HashMap;

/**
 * Finds the catalog that holds a cube, through a Discover of MDSCHEMA_CUBES restricted to the
 * cube's name.
 **/
public class CatalogResolver
{
    /** The first catalog holding the cube; null when there is none, unless required, which throws. */
    public static CatalogInfo resolve(OlapSession session, String cube, boolean required) throws OlapException
    {
        Restrictions restrictions = new Restrictions();
        restrictions.set(SoapConstants.CUBE_PARAM, cube);
        HashMap<String, String> found = new HashMap<String, String>();
        session.query(new DiscoverRequest("MDSCHEMA_CUBES"), restrictions, row -> found.putIfAbsent("CATALOG_NAME", row.get("CATALOG_NAME")));
        if (found.isEmpty() && required) {
            throw new OlapException("404", "The cube [" + cube + "] was not found in any catalog.");
        }
        return found.isEmpty() ? null : new CatalogInfo(found.get("CATALOG_NAME"), null);
    }
}
