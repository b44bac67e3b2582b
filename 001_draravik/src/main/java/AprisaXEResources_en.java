import java.io.IOException;
import java.util.PropertyResourceBundle;

/**
 * English resources, loaded from AprisaXEResources_en.properties.
 */
public final class AprisaXEResources_en extends PropertyResourceBundle {
    public AprisaXEResources_en() throws IOException {
        // The properties file is looked up beside this class on the class path.
        super(AprisaXEResources_en.class.getResourceAsStream(
                    "AprisaXEResources_en.properties"));
    }
}
