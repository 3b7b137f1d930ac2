package appmodel;

import java.util.List;

/** The native parts a web app package declares. */
public class NativeGlobalAssets {

    private List<NativeDependency> dependencies;

    public List<NativeDependency> getDependencies() {
        return dependencies;
    }

}
