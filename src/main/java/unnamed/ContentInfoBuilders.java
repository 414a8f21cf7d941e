/*
 * Wraps an existing ContentInfo in a new builder that starts from its values.
 */
package unnamed;

import android.view.ContentInfo;

public abstract class ContentInfoBuilders {
    public static ContentInfo.Builder createBuilder(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

}
