// Stand-in for glide's Transition, the type a ResolverFactory builds.
package unnamed;

public interface Resolver {
}
