/**
 * Stand-in for the ad network's banner loader, a service that is not rebuilt here: it fills no
 * slot, so every load returns null and the screens draw no banner.
 */
public final class Banner {
    public static NamedImage load(int slot) {
        return null;
    }
}
