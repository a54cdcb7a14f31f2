// Stand-in for AndroidX MediaRouter's MediaRouteDescriptor (androidx.mediarouter, served only by
// Google's Maven repository, not Maven Central): a media route by id and name.
package androidx.mediarouter.media;

public final class MediaRouteDescriptor {
    private final String id;
    private final String name;

    public MediaRouteDescriptor(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
