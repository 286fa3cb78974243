package online.ixdenex.AppConfig;

/**
 * Marker implemented by several screens and adapters; none of them reads a member of it.
 */
public interface Constants {
}
