package app.support.graphics;

/**
 * One command of SVG-like path data: the command letter and all its numbers, so implicit repeats
 * such as "L1 1 2 2" stay in one node.
 */
public class PathNode {
    public char type;
    public float[] params;

    public PathNode(char type, float[] params) {
        this.type = type;
        this.params = params;
    }
}
