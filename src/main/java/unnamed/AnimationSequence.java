package unnamed;

/**
 * One action of an {@link Animation}, expanded to ticks: frameIndices[t] is the frame shown at
 * tick t, hitFrames[t] whether tick t is a hit frame.
 */
public class AnimationSequence {

    public int frameCount;
    public int[] frameIndices;
    public boolean[] hitFrames;
}
