/*
 * Pairs an int array of six values with six index constants. Each index constant, 0 through 5, is
 * the position of its named entry in that array, so
 * IndexableRecyclerView[IndexableRecyclerView_indexBar_textSize] reads element 4.
 */
package unnamed;

public abstract class IndexableRecyclerViewAttrs {

    public static final int IndexableRecyclerView_indexBar_background;
    public static final int IndexableRecyclerView_indexBar_layout_width;
    public static final int IndexableRecyclerView_indexBar_selectedTextColor;
    public static final int IndexableRecyclerView_indexBar_textColor;
    public static final int IndexableRecyclerView_indexBar_textSize;
    public static final int IndexableRecyclerView_indexBar_textSpace;

    /**
     * The element order must stay in step with the index constants above. Reordering or inserting
     * an element shifts which value every index picks.
     */
    public static final int[] IndexableRecyclerView;

    static {
        IndexableRecyclerView_indexBar_background = 0;
        IndexableRecyclerView_indexBar_layout_width = 1;
        IndexableRecyclerView_indexBar_selectedTextColor = 2;
        IndexableRecyclerView_indexBar_textColor = 3;
        IndexableRecyclerView_indexBar_textSize = 4;
        IndexableRecyclerView_indexBar_textSpace = 5;
        IndexableRecyclerView = new int[]{2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290};
    }
}
