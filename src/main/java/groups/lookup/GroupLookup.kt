/*
 * Returns a regex match group by name, or throws when name lookup is unsupported.
 */
package groups.lookup

@SinceKotlin("1.2")
fun MatchGroupCollection.getGroupByName(name: String): MatchGroup? {
    if (this is MatchNamedGroupCollection) return this.get(name)

    throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
}
