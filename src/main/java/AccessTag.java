/**
 * Empty tag taken by the timer tasks' package-private constructors.
 */
final class AccessTag {
}
