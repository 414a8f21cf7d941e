// Stand-in for the settings object a ConfigStore hands out.
package unnamed;

public class Viewport {
}
