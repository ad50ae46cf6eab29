/*
 * Fills the view with one opaque colour using the shared full-view quad; prepare builds the
 * program on the GL thread, and render then draws it.
 */
package dallavan.com.lib_blender.custom.gl2;

import android.opengl.GLES20;

import dallavan.com.lib_blender.custom.editor.BlendItem;

/**
 * The background under the photos: one colour over the whole view.
 */
public class ColorOverlayFilter {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "uniform vec4 color;\n" +
            "void main() {\n" +
            "    gl_FragColor = color;\n" +
            "}\n";

    /**
     * RGBA from 0 to 1, opaque black; nothing here changes it.
     */
    private final float[] color = {0f, 0f, 0f, 1f};
    private int program;

    /** Builds the program; called on the GL thread once the context exists. */
    public void prepare() {
        program = GlOverlay.buildProgram(GlOverlay.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void render() {
        GLES20.glUseProgram(program);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "color"), 1, color, 0);
        // The fragment shader ignores the quad's varyings, so the full quad just takes the colour.
        GlOverlay.drawQuad(program);
    }

    /** Any blend of one colour with itself is that colour, so the layer stays as it is. */
    public void setOperations(BlendItem[] operations) {
    }
}
