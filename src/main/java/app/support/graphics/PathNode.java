package app.support.graphics;

// SKELETON: to be written (issue 7)
public class PathNode {
}
