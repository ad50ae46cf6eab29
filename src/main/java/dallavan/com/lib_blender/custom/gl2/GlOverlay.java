/*
 * Loads each photo as a GL texture, downsampled by powers of two until its longest side fits 2048,
 * and lets one overlay, the frame, draw every layer in one full-view pass. The frame's fragment
 * shader is the fixed head, each operation's snippet in its own block, and the tail. setOperations
 * swaps the source and drops the program, and draw rebuilds it on demand. For every layer, draw
 * binds its texture to its own unit and passes the inverse of its model matrix, so the shader maps
 * each view point back into that photo. onReset must follow a lost context, since ids are only
 * made while zero.
 */
package dallavan.com.lib_blender.custom.gl2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import dallavan.com.lib_blender.custom.editor.BlendItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * A photo of the blend view. The frame, the overlay given the layers, draws them all in one pass:
 * its fragment shader samples each layer at the layer's own placement, in list order as srcTexel,
 * desTexel and midTexel, and mixes them with the snippets of its operations. The other overlays
 * draw nothing; they hold their texture and placement for the frame.
 */
public class GlOverlay extends OverlayItem {
    /** Names of the layers in the shader, in list order. */
    private static final String[] ROLES = {"src", "des", "mid"};
    /**
     * Longest side of a texture in pixels, reached by halving through sampleSize.
     */
    private static final int MAX_TEXTURE_SIZE = 2048;

    /** Draws the view as one quad; textureCoordinate runs from 0 at the top left to 1. */
    static final String VERTEX_SHADER = "attribute vec2 position;\n" +
            "varying vec2 viewPosition;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    viewPosition = position;\n" +
            "    textureCoordinate = vec2(position.x + 1.0, 1.0 - position.y) * 0.5;\n" +
            "    gl_Position = vec4(position, 0.0, 1.0);\n" +
            "}\n";

    /** Declares what the snippets read: s, t, ptX, ptY, blurV, splitV, the texels and distance. */
    private static final String FRAGMENT_HEAD = "precision mediump float;\n" +
            "varying vec2 viewPosition;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D srcImage;\n" +
            "uniform sampler2D desImage;\n" +
            "uniform sampler2D midImage;\n" +
            "uniform mat4 srcPlace;\n" +
            "uniform mat4 desPlace;\n" +
            "uniform mat4 midPlace;\n" +
            "uniform float ptX;\n" +
            "uniform float ptY;\n" +
            "uniform float blurV;\n" +
            "uniform float splitV;\n" +
            "// Distance from the point (x, y) to the line a*x + b*y + c = 0.\n" +
            "float distance(float x, float y, float a, float b, float c) {\n" +
            "    return abs(a * x + b * y + c) / sqrt(a * a + b * b);\n" +
            "}\n" +
            "// The photo at this point of the view, black where it does not reach.\n" +
            "vec3 layer(sampler2D image, mat4 place) {\n" +
            "    vec4 p = place * vec4(viewPosition, 0.0, 1.0);\n" +
            "    vec2 uv = vec2(p.x + 1.0, 1.0 - p.y) * 0.5;\n" +
            "    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {\n" +
            "        return vec3(0.0);\n" +
            "    }\n" +
            "    return texture2D(image, uv).rgb;\n" +
            "}\n" +
            "void main() {\n" +
            "    float s = textureCoordinate.s;\n" +
            "    float t = textureCoordinate.t;\n" +
            "    vec3 srcTexel = layer(srcImage, srcPlace);\n" +
            "    vec3 desTexel = layer(desImage, desPlace);\n" +
            "    vec3 midTexel = layer(midImage, midPlace);\n" +
            "    vec3 texel = srcTexel;\n";
    /**
     * Closes main and writes texel with full alpha.
     */
    private static final String FRAGMENT_TAIL = "    gl_FragColor = vec4(texel, 1.0);\n}\n";

    /**
     * Eight floats of four bytes in a direct buffer of native order, as glVertexAttribPointer
     * reads client memory.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    static {
        // Corners in triangle-strip order covering clip space; position(0) rewinds after put so
        // drawing reads from the first.
        QUAD.put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}).position(0);
    }

    private final String imagePath;
    private final int index;
    /**
     * Always a power of two, used as inSampleSize when the texture is loaded.
     */
    private int sampleSize = 1;
    /**
     * 0 until bindTexture first loads the photo, and again after onReset.
     */
    private int textureId;
    /**
     * 0 means draw builds it from fragmentShader before use.
     */
    private int program;
    /**
     * With no operations the shader shows the first layer as it is, since texel stays srcTexel.
     */
    private String fragmentShader = buildFragmentShader();
    private float blurV = 0.05f; // BaseBlender's default
    /**
     * Written by setCenter from touch handling and read by draw while rendering, so volatile keeps
     * the newest value visible.
     */
    private volatile float centerX = 0.5f, centerY = 0.5f;
    /**
     * Null for every overlay but the frame; draw returns at once while it is null.
     */
    private List layers;
    /**
     * Reused for each layer's inverse matrix, so draw allocates none.
     */
    private final float[] place = new float[16];

    /**
     * Makes no GL call, so it may run before the GL context exists.
     *
     * @param index the texture unit of this photo
     * @param mode  the fit mode, see OverlayItem
     */
    public GlOverlay(String imagePath, int type, int viewWidth, int viewHeight, int index, int mode) {
        super(imagePath, type, viewWidth, viewHeight, mode);
        this.imagePath = imagePath;
        this.index = index;
        if (imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size, no pixels; on a failed decode BitmapFactory reports -1, the
            // loop below ends at once and sampleSize stays 1.
            options.inJustDecodeBounds = true;
            decode(imagePath, options);
            // The full size, not the sampled one.
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            // Integer halving: a 5000 by 3000 photo tests 5000, then 2500, then 1250, ending at 4
            // for a 1250 by 750 texture.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_TEXTURE_SIZE) {
                sampleSize *= 2;
            }
        }
    }

    /**
     * The fragment shader for these operations: each snippet in its own block, so that their
     * local names stay apart, after texel = srcTexel.
     */
    public static String buildFragmentShader(BlendItem... operations) {
        StringBuilder source = new StringBuilder(FRAGMENT_HEAD);
        // Null arrays, null items and null snippets add nothing; with no operations, texel =
        // srcTexel is left as the result.
        if (operations != null) {
            for (BlendItem operation : operations) {
                if (operation != null && operation.getPath() != null) {
                    source.append("    {\n").append(operation.getPath()).append("\n    }\n");
                }
            }
        }
        return source.append(FRAGMENT_TAIL).toString();
    }

    /** Makes this overlay the frame, which draws these overlays. */
    public void setLayers(List layers) {
        // The list is kept, not copied, so later changes to it show in the next draw.
        this.layers = layers;
    }

    /** Called on the GL thread. The last operation's blur amount is the blurV of the shader. */
    public void setOperations(BlendItem[] operations) {
        // Nothing is compiled here; draw compiles the new source the next time it runs.
        fragmentShader = buildFragmentShader(operations);
        // The last non-null operation sets blurV: for a followed by null, a's amount is used; with
        // none, blurV keeps its old value.
        for (BlendItem operation : operations) {
            if (operation != null) {
                blurV = operation.getBlurAmount();
            }
        }
        // Deleting needs the current GL context, hence the GL thread; zeroing makes draw build the
        // new shader.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /** The blend centre, ptX and ptY of the shader, from 0 to 1 across the view. */
    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /** A new GL context holds none of the old texture and program: both are made again. */
    @Override
    public void onReset() {
        // Zeroed, not deleted, since their objects went with the old context.
        textureId = 0;
        program = 0;
    }

    @Override
    public void draw() {
        if (layers == null) {
            return;
        }
        if (program == 0) {
            program = buildProgram(VERTEX_SHADER, fragmentShader);
        }
        GLES20.glUseProgram(program);
        // Only the first three layers have roles; any more are not drawn.
        for (int i = 0; i < layers.size() && i < ROLES.length; i++) {
            GlOverlay layer = (GlOverlay) layers.get(i);
            // Each layer needs its own index, as two layers on one unit would leave the last bound
            // texture for both samplers.
            layer.bindTexture();
            // Done before modelMatrix is read so the inverse matches the current placement.
            layer.updateMatrix();
            // The inverse placement takes a point of the view to the photo's own -1..1 square.
            Matrix.invertM(place, 0, layer.modelMatrix, 0);
            // A sampler uniform takes the texture unit number, not the texture id.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, ROLES[i] + "Image"), layer.index);
            // Not transposed: android.opengl.Matrix stores column-major, as GL expects.
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, ROLES[i] + "Place"), 1, false, place, 0);
        }
        // Set on every draw so a centre moved by touch shows in the next frame.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ptX"), centerX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ptY"), centerY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "blurV"), blurV);
        drawQuad(program);
    }

    /** Binds the photo to texture unit index, loading it the first time. */
    private void bindTexture() {
        // Units count up from GL_TEXTURE0, so index 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
        if (textureId != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            return;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Photos rarely have power-of-two sizes, which GL ES 2.0 samples only without mipmaps and
        // with edge clamping.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the size the constructor chose, so the texture's longest side is at most
        // 2048.
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(imagePath, options);
        // When decoding fails no image is uploaded; textureId is already set, so later draws only
        // bind it.
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D copies the pixels into GL, so the bitmap is no longer needed.
            bitmap.recycle();
        }
    }

    /**
     * Returns null when the file cannot be opened; with inJustDecodeBounds only the options' out
     * fields are filled.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }

    /**
     * Compile and link errors are logged, not thrown; the program id is returned either way.
     */
    static int buildProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Attached shaders live on with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The source goes into the log as well, as the snippets come from the operations.
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader) + "\n" + source);
        }
        return shader;
    }

    /** Draws the whole view with program, whose vertex shader is VERTEX_SHADER. */
    static void drawQuad(int program) {
        // The caller must have made program current, as draw and render do, since this sets only
        // its attribute.
        int position = GLES20.glGetAttribLocation(program, "position");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        // Four vertices as a strip make two triangles filling the view.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so the attribute is left off for the next program.
        GLES20.glDisableVertexAttribArray(position);
    }
}
