// Stand-in for the supplier of a set that EmptySetSupplier implements.
package unnamed;

import java.util.Set;

public interface SetSupplier {
    Set get();
}
