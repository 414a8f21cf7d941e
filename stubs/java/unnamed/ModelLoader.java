// Stand-in for the renamed copy of glide's ModelLoader that the generators import; it is glide's own interface.
package unnamed;

public interface ModelLoader<M, D> extends com.bumptech.glide.load.model.ModelLoader<M, D> {
}
