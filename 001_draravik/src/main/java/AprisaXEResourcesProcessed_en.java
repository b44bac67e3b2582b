/*
 * Provides the English resource bundle, whose keys and strings are read from a properties file
 * found beside this class.
 */
import java.io.IOException;
import java.util.PropertyResourceBundle;

/**
 * English resources, loaded from AprisaXEResources_en.properties.
 */
public final class AprisaXEResourcesProcessed_en extends PropertyResourceBundle {
    public AprisaXEResourcesProcessed_en() throws IOException {
        super(AprisaXEResourcesProcessed_en.class.getResourceAsStream(
                    "AprisaXEResources_en.properties"));
    }
}
