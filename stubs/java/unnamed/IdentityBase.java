// Stand-in for the base class of glide's EmptySignature: equality by identity, as Object has it.
package unnamed;

public class IdentityBase {
}
