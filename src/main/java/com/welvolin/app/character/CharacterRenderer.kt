/*
 * Draws an animated mascot with OpenGL ES 2.0, built only from scaled copies of one unit sphere
 * mesh and one torus mesh, all lit by a single shader program. onSurfaceCreated sets the GL state,
 * compiles and links the program, and builds both meshes into direct buffers. onSurfaceChanged
 * sets the projection. onDrawFrame gets a pose from stateMachine for the seconds since
 * construction. For each body part it then rebuilds modelMatrix from identity, applies the shared
 * pose transform and the part's own placement, and calls drawSphere or drawTorus, which read the
 * shared matrix fields. rotationX and rotationY are public and are read again on every frame.
 */
package com.welvolin.app.character

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements GLSurfaceView.Renderer, so its three callbacks run on the GL thread, and every GLES20
 * call here depends on that thread's current context.
 */
class CharacterRenderer(private val context: Context) : GLSurfaceView.Renderer {

    /**
     * Stays 0 until initShaders links a program; onDrawFrame binds it again on every frame.
     */
    private var programId = 0
    /**
     * These mesh buffers and counts stay null or 0 until generateGeometry fills them in
     * onSurfaceCreated.
     */
    private var sphereVertexBuffer: FloatBuffer? = null
    private var sphereNormalBuffer: FloatBuffer? = null
    private var sphereIndexBuffer: ShortBuffer? = null
    /**
     * 14 latitude bands × 18 longitude bands × 6 indices per quad, which is 1512.
     */
    private var sphereIndexCount = 0

    private var torusVertexBuffer: FloatBuffer? = null
    private var torusNormalBuffer: FloatBuffer? = null
    private var torusIndexBuffer: ShortBuffer? = null
    /**
     * 18 radial × 12 tubular segments × 6 indices, which is 1296.
     */
    private var torusIndexCount = 0

    /**
     * Scratch matrices shared by every draw call: mvpMatrix and tempMatrix are overwritten per
     * part, and modelMatrix is rebuilt from identity before each part.
     */
    private val mvpMatrix = FloatArray(16)
    private val projectionMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)
    private val tempMatrix = FloatArray(16)

    /**
     * onDrawFrame reads computePose on every frame and currentEmotion for the left arm.
     */
    val stateMachine = AnimationStateMachine()
    /**
     * Set at construction, so elapsed time also counts any time before the surface exists.
     */
    private var startTimeMs = System.currentTimeMillis()

    /**
     * Shader handles stay at -1 until initShaders looks them up by name.
     */
    private var uMVPMatrixHandle = -1
    private var uModelMatrixHandle = -1
    private var uColorHandle = -1
    private var uEmissiveHandle = -1

    private var aPositionHandle = -1
    private var aNormalHandle = -1

    /**
     * Angles in degrees, applied to every part through applyGlobalTransform: the X rotation is the
     * outer one and the Y rotation the inner one.
     */
    var rotationX = 0f
    var rotationY = 0f

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.04f, 0.05f, 0.07f, 1.0f)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        // LEQUAL lets a part at equal depth still pass the depth test.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL)
        // Alpha blending is what makes the face panel (alpha 0.96) and the rings (alpha 0.9 and
        // 0.8) translucent; parts are drawn in a fixed order with no sorting.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // GLSurfaceView calls this again whenever the EGL context is recreated, and that discards
        // GL objects, so both the program and the mesh buffers are rebuilt here each time.
        initShaders()
        generateGeometry()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // For example, a 1080×1920 surface gives 0.5625.
        val ratio = width.toFloat() / height.toFloat()
        // Vertical field of view of 42°, with near and far clip planes at 0.1 and 100.
        Matrix.perspectiveM(projectionMatrix, 0, 42f, ratio, 0.1f, 100f)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        GLES20.glUseProgram(programId)

        val currentTimeMs = System.currentTimeMillis()
        // Float seconds since construction; for example, 2500 ms gives 2.5.
        val elapsedSec = (currentTimeMs - startTimeMs) / 1000f
        val pose = stateMachine.computePose(elapsedSec)

        // View Matrix - Fixed cinematic camera position
        Matrix.setLookAtM(
            viewMatrix, 0,
            0f, 0.2f, 3.2f,  // eye position
            0f, 0.1f, 0f,    // look at center
            0f, 1f, 0f       // up vector
        )

        // 1. Draw Main Body (Sphere)
        Matrix.setIdentityM(modelMatrix, 0)
        // Matrix.translateM, rotateM and scaleM post-multiply, so the global transform applied
        // first becomes the outermost one, and the calls after it place the part in
        // character-local space.
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, -0.05f, 0f)
        // The sphere mesh has radius 1, so these scale values are the body's half-extents: 0.33
        // wide, 0.36 tall and 0.30 deep.
        Matrix.scaleM(modelMatrix, 0, 0.33f, 0.36f, 0.30f)
        // The shader adds color × emissive × 1.2, so 0.15 brightens the body by 0.18 of its own
        // color.
        drawSphere(floatArrayOf(0.72f, 0.57f, 1.0f, 1.0f), 0.15f) // Warm glowing violet

        // 2. Glowing chest core
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        // With a depth of 0.29 ± 0.04, the core reaches z 0.33, which pokes past the body's front
        // surface at 0.30.
        Matrix.translateM(modelMatrix, 0, 0f, -0.02f, 0.29f)
        Matrix.scaleM(modelMatrix, 0, 0.085f, 0.085f, 0.04f)
        drawSphere(floatArrayOf(0.0f, 0.96f, 0.83f, 1.0f), pose.glowIntensity * 1.8f)

        // 3. Draw Synthetic Ring Collar (Torus) around neck
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, 0.18f, 0f)
        // The torus major radius of 0.28, scaled by 0.55, gives a collar of radius about 0.154
        // around the neck.
        Matrix.scaleM(modelMatrix, 0, 0.55f, 0.4f, 0.55f)
        drawTorus(floatArrayOf(0.12f, 0.14f, 0.18f, 1.0f), 0.1f)

        // 4. Character Head
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, 0.54f, 0f)
        // 57.3 converts the pose's radian tilt into the degrees rotateM expects.
        Matrix.rotateM(modelMatrix, 0, pose.headTiltX * 57.3f, 1f, 0f, 0f)
        Matrix.rotateM(modelMatrix, 0, pose.headTiltZ * 57.3f, 0f, 0f, 1f)
        Matrix.scaleM(modelMatrix, 0, 0.45f, 0.43f, 0.43f)
        drawSphere(floatArrayOf(0.96f, 0.97f, 0.99f, 1.0f), 0.08f)

        // 5. Face Screen (Dark face panel)
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        // Repeats the head's translation and tilts so the panel follows the head, then offsets it
        // in the tilted head space.
        Matrix.translateM(modelMatrix, 0, 0f, 0.54f, 0f)
        Matrix.rotateM(modelMatrix, 0, pose.headTiltX * 57.3f, 1f, 0f, 0f)
        Matrix.rotateM(modelMatrix, 0, pose.headTiltZ * 57.3f, 0f, 0f, 1f)
        Matrix.translateM(modelMatrix, 0, 0f, 0.02f, 0.27f)
        Matrix.scaleM(modelMatrix, 0, 0.31f, 0.19f, 0.18f)
        drawSphere(floatArrayOf(0.04f, 0.05f, 0.08f, 0.96f), 0.25f)

        // 6. Character Eyes (Dynamic blinking and Neon mint gaze)
        val eyeY = 0.56f
        // For example, an eyeOffsetX of 1 shifts both eyes right by 0.035. The eyes and mouth use
        // only the global transform, so head tilt does not move them.
        val pupilX = pose.eyeOffsetX * 0.035f
        val eyeZ = 0.44f
        // A blinkScale of 1 gives a half-height of 0.06, and 0 flattens the eyes to zero height.
        val blinkHeight = pose.blinkScale * 0.06f

        // Left eye
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, -0.13f + pupilX, eyeY, eyeZ)
        Matrix.scaleM(modelMatrix, 0, 0.048f, blinkHeight, 0.02f)
        drawSphere(floatArrayOf(0.0f, 0.96f, 0.83f, 1.0f), pose.glowIntensity * 2.0f)

        // Right eye
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0.13f + pupilX, eyeY, eyeZ)
        Matrix.scaleM(modelMatrix, 0, 0.048f, blinkHeight, 0.02f)
        drawSphere(floatArrayOf(0.0f, 0.96f, 0.83f, 1.0f), pose.glowIntensity * 2.0f)

        // 7. Character Mouth / Waveform Expressions
        val mouthHeight = 0.02f + (pose.mouthOpen * 0.025f)
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, 0.46f, 0.42f)
        Matrix.scaleM(modelMatrix, 0, 0.08f, mouthHeight, 0.015f)
        drawSphere(floatArrayOf(0.0f, 0.96f, 0.83f, 1.0f), pose.glowIntensity * 1.5f)

        // 8. Ears (Twitch synchronized)
        val earAngle = pose.antennaAngle * 57.3f
        // Left Ear
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, -0.5f, 0.6f, 0f)
        Matrix.rotateM(modelMatrix, 0, -earAngle, 0f, 0f, 1f)
        Matrix.scaleM(modelMatrix, 0, 0.09f, 0.12f, 0.08f)
        drawSphere(floatArrayOf(0.72f, 0.57f, 1.0f, 1.0f), 0.35f)

        // Right Ear
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0.5f, 0.6f, 0f)
        Matrix.rotateM(modelMatrix, 0, earAngle, 0f, 0f, 1f)
        Matrix.scaleM(modelMatrix, 0, 0.09f, 0.12f, 0.08f)
        drawSphere(floatArrayOf(0.72f, 0.57f, 1.0f, 1.0f), 0.35f)

        // 9. Arms / Hands - Celebratory victory arm raising
        val leftHandRaise = if (stateMachine.currentEmotion == CharacterEmotion.CELEBRATING && pose.armRaise > 0.3f) 0.3f else 0.0f
        
        // Left Arm + Gloves
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, -0.42f, 0.02f + leftHandRaise, 0f)
        Matrix.scaleM(modelMatrix, 0, 0.085f, 0.085f, 0.085f)
        drawSphere(floatArrayOf(0.95f, 0.96f, 0.98f, 1.0f), 0.10f)
        
        // Left Forearm
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, -0.45f, -0.16f + leftHandRaise, 0.04f)
        Matrix.scaleM(modelMatrix, 0, 0.065f, 0.065f, 0.075f)
        drawSphere(floatArrayOf(0.72f, 0.57f, 1.0f, 1.0f), 0.20f)

        // Right Arm + Gloves
        val rightHandRaise = pose.armRaise * 0.7f
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0.42f, 0.02f + rightHandRaise, 0.04f)
        Matrix.scaleM(modelMatrix, 0, 0.085f, 0.085f, 0.085f)
        drawSphere(floatArrayOf(0.95f, 0.96f, 0.98f, 1.0f), 0.10f)
        
        // Right Forearm
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0.45f, -0.16f + rightHandRaise, 0.08f)
        Matrix.scaleM(modelMatrix, 0, 0.065f, 0.065f, 0.075f)
        drawSphere(floatArrayOf(0.72f, 0.57f, 1.0f, 1.0f), 0.20f)

        // 10. Character Halo / Ring Structure (Orbiting glowing rings)
        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, -0.44f, 0f)
        // Spins at 50° per second, and % 360 keeps the angle bounded; for example, 9 s gives 450 %
        // 360, which is 90.
        Matrix.rotateM(modelMatrix, 0, (elapsedSec * 50f) % 360f, 0f, 1f, 0f)
        drawTorus(floatArrayOf(0.0f, 0.96f, 0.83f, 0.9f), pose.glowIntensity * 1.5f)

        Matrix.setIdentityM(modelMatrix, 0)
        applyGlobalTransform(modelMatrix, pose)
        Matrix.translateM(modelMatrix, 0, 0f, -0.52f, 0f)
        // Kotlin's % keeps the dividend's sign, so 9 s gives -630 % 360, which is -270, the same
        // orientation as +90, and the ring spins in the opposite direction.
        Matrix.rotateM(modelMatrix, 0, (-elapsedSec * 70f) % 360f, 0f, 1f, 0f)
        // Brings the ring down to a major radius of 0.28 × 0.72, which is about 0.20.
        Matrix.scaleM(modelMatrix, 0, 0.72f, 0.72f, 0.72f)
        drawTorus(floatArrayOf(0.72f, 0.57f, 1.0f, 0.8f), 0.80f)
    }

    /**
     * The resulting matrix is T·Rx·Ry·S, so a vertex is first scaled uniformly by pose.scale, then
     * rotated about Y, then about X, and finally shifted by the bob offset. Callers must start
     * from an identity matrix.
     */
    private fun applyGlobalTransform(matrix: FloatArray, pose: MascotPose) {
        Matrix.translateM(matrix, 0, 0f, pose.bodyOffsetY, 0f)
        Matrix.rotateM(matrix, 0, rotationX, 1f, 0f, 0f)
        Matrix.rotateM(matrix, 0, rotationY, 0f, 1f, 0f)
        Matrix.scaleM(matrix, 0, pose.scale, pose.scale, pose.scale)
    }

    private fun drawSphere(color: FloatArray, emissive: Float) {
        // Reads the modelMatrix field, so the caller must finish building it first. mvpMatrix ends
        // up holding the full projection × view × model product.
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0)

        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uModelMatrixHandle, 1, false, modelMatrix, 0)
        GLES20.glUniform4fv(uColorHandle, 1, color, 0)
        GLES20.glUniform1f(uEmissiveHandle, emissive)

        // glVertexAttribPointer reads a Buffer from its current position, so each buffer is
        // rewound before binding.
        sphereVertexBuffer?.position(0)
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, sphereVertexBuffer)
        GLES20.glEnableVertexAttribArray(aPositionHandle)

        sphereNormalBuffer?.position(0)
        GLES20.glVertexAttribPointer(aNormalHandle, 3, GLES20.GL_FLOAT, false, 0, sphereNormalBuffer)
        GLES20.glEnableVertexAttribArray(aNormalHandle)

        sphereIndexBuffer?.position(0)
        // Draws 1512 unsigned-short indices, which reach at most vertex 284 of the sphere's 285.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphereIndexCount, GLES20.GL_UNSIGNED_SHORT, sphereIndexBuffer)
    }

    /**
     * Mirrors drawSphere with the torus buffers, using the same shared matrices and uniform
     * handles, so it also needs modelMatrix to be finished before the call.
     */
    private fun drawTorus(color: FloatArray, emissive: Float) {
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0)

        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(uModelMatrixHandle, 1, false, modelMatrix, 0)
        GLES20.glUniform4fv(uColorHandle, 1, color, 0)
        GLES20.glUniform1f(uEmissiveHandle, emissive)

        torusVertexBuffer?.position(0)
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, torusVertexBuffer)
        GLES20.glEnableVertexAttribArray(aPositionHandle)

        torusNormalBuffer?.position(0)
        GLES20.glVertexAttribPointer(aNormalHandle, 3, GLES20.GL_FLOAT, false, 0, torusNormalBuffer)
        GLES20.glEnableVertexAttribArray(aNormalHandle)

        torusIndexBuffer?.position(0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, torusIndexCount, GLES20.GL_UNSIGNED_SHORT, torusIndexBuffer)
    }

    private fun initShaders() {
        val vertexShaderCode = """
            uniform mat4 uMVPMatrix;
            uniform mat4 uModelMatrix;
            attribute vec4 aPosition;
            attribute vec3 aNormal;
            varying vec3 vNormal;
            varying vec3 vWorldPos;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vNormal = normalize(mat3(uModelMatrix) * aNormal);
                vWorldPos = vec3(uModelMatrix * aPosition);
            }
        """.trimIndent()

        // The eye position (0, 0.2, 3.2) inside this shader repeats the setLookAtM eye, so the two
        // must change together. Final color = uColor × (ambient + 0.85·diffuse + 0.55·specular) +
        // uColor × uEmissive × 1.2 + rim. Alpha comes only from uColor.a.
        val fragmentShaderCode = """
            precision mediump float;
            uniform vec4 uColor;
            uniform float uEmissive;
            varying vec3 vNormal;
            varying vec3 vWorldPos;
            void main() {
                vec3 lightDir = normalize(vec3(0.5, 1.0, 1.2));
                vec3 viewDir = normalize(vec3(0.0, 0.2, 3.2) - vWorldPos);
                
                // Diffuse
                float diff = max(dot(vNormal, lightDir), 0.0);
                
                // Blinn-Phong Specular
                vec3 halfDir = normalize(lightDir + viewDir);
                float spec = pow(max(dot(vNormal, halfDir), 0.0), 32.0);
                
                // Fresnel Rim Glow for futuristic cyber aesthetics
                float fresnel = pow(1.0 - max(dot(vNormal, viewDir), 0.0), 2.8);
                vec3 rimGlow = vec3(0.0, 0.96, 0.83) * fresnel * 0.45;
                
                vec3 ambient = vec3(0.22, 0.25, 0.32);
                vec3 lighting = ambient + diff * vec3(0.85) + spec * vec3(0.55);
                
                vec3 finalColor = uColor.rgb * lighting + (uColor.rgb * uEmissive * 1.2) + rimGlow;
                gl_FragColor = vec4(finalColor, uColor.a);
            }
        """.trimIndent()

        // Both shaders are compiled before the program links them.
        val vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)

        programId = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vs)
            GLES20.glAttachShader(it, fs)
            GLES20.glLinkProgram(it)
        }

        // The names must match the shader sources; GL returns -1 for any name that isn't an active
        // uniform or attribute.
        uMVPMatrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix")
        uModelMatrixHandle = GLES20.glGetUniformLocation(programId, "uModelMatrix")
        uColorHandle = GLES20.glGetUniformLocation(programId, "uColor")
        uEmissiveHandle = GLES20.glGetUniformLocation(programId, "uEmissive")
        aPositionHandle = GLES20.glGetAttribLocation(programId, "aPosition")
        aNormalHandle = GLES20.glGetAttribLocation(programId, "aNormal")
    }

    /**
     * Creates a shader of the given type, sets its source, compiles it and returns its handle.
     */
    private fun loadShader(type: Int, shaderCode: String): Int {
        return GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, shaderCode)
            GLES20.glCompileShader(it)
        }
    }

    /**
     * Both meshes are built in heap lists and then copied into direct, native-order buffers,
     * because the GLES20 Java binding reads client-side vertex arrays from direct buffers.
     */
    private fun generateGeometry() {
        // 1. Generate UV Sphere
        val latBands = 14
        // The loops include both ends, so the grid has 15 rows × 19 columns, which is 285
        // vertices; the seam column is duplicated so its texture-free wrap closes exactly.
        val lonBands = 18
        val radius = 1.0f

        val vertices = ArrayList<Float>()
        val normals = ArrayList<Float>()
        val indices = ArrayList<Short>()

        for (latNumber in 0..latBands) {
            // Theta runs from 0 to π and y = cosTheta, so row 0 is the top pole (y = 1) and row 14
            // is the bottom pole.
            val theta = latNumber * Math.PI / latBands
            val sinTheta = sin(theta).toFloat()
            val cosTheta = cos(theta).toFloat()

            for (longNumber in 0..lonBands) {
                val phi = longNumber * 2.0 * Math.PI / lonBands
                val sinPhi = sin(phi).toFloat()
                val cosPhi = cos(phi).toFloat()

                // On a unit sphere, the normal equals the position.
                val x = cosPhi * sinTheta
                val y = cosTheta
                val z = sinPhi * sinTheta

                normals.add(x)
                normals.add(y)
                normals.add(z)

                vertices.add(x * radius)
                vertices.add(y * radius)
                vertices.add(z * radius)
            }
        }

        for (latNumber in 0 until latBands) {
            for (longNumber in 0 until lonBands) {
                // Each quad links a vertex to the one below it in the next row, which is 19
                // indices later. For example, at row 0 and column 0 the triangles are (0, 19, 1)
                // and (19, 20, 1).
                val first = (latNumber * (lonBands + 1) + longNumber).toShort()
                val second = (first + lonBands + 1).toShort()

                indices.add(first)
                indices.add(second)
                indices.add((first + 1).toShort())

                indices.add(second)
                indices.add((second + 1).toShort())
                indices.add((first + 1).toShort())
            }
        }

        // 4 bytes per float and 2 per short; the buffer's position is reset to 0 after each put.
        sphereVertexBuffer = ByteBuffer.allocateDirect(vertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(vertices.toFloatArray()); position(0)
        }
        sphereNormalBuffer = ByteBuffer.allocateDirect(normals.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(normals.toFloatArray()); position(0)
        }
        sphereIndexBuffer = ByteBuffer.allocateDirect(indices.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer().apply {
            put(indices.toShortArray()); position(0)
        }
        sphereIndexCount = indices.size

        // 2. Generate Torus
        val radialSegments = 18
        val tubularSegments = 12
        // The outer edge lies at 0.28 + 0.045, which is 0.325, and the inner edge at 0.235; the
        // ring lies flat in the XZ plane.
        val R = 0.28f // Major radius
        val tRadius = 0.045f // Cross-section tube radius

        val tVertices = ArrayList<Float>()
        val tNormals = ArrayList<Float>()
        val tIndices = ArrayList<Short>()

        for (j in 0..radialSegments) {
            // u goes around the main ring and v goes around the tube's cross-section.
            val u = j * 2.0 * Math.PI / radialSegments
            val cosU = cos(u).toFloat()
            val sinU = sin(u).toFloat()

            for (i in 0..tubularSegments) {
                val v = i * 2.0 * Math.PI / tubularSegments
                val cosV = cos(v).toFloat()
                val sinV = sin(v).toFloat()

                val px = (tRadius * cosV + R) * cosU
                val py = tRadius * sinV
                val pz = (R + tRadius * cosV) * sinU

                // The normal is the unit direction from the tube's center line and does not depend
                // on either radius.
                val nx = cosV * cosU
                val ny = sinV
                val nz = cosV * sinU

                tNormals.add(nx)
                tNormals.add(ny)
                tNormals.add(nz)

                tVertices.add(px)
                tVertices.add(py)
                tVertices.add(pz)
            }
        }

        for (j in 0 until radialSegments) {
            for (i in 0 until tubularSegments) {
                // second is the same tube vertex on the next ring; for example, at j 0 and i 0,
                // first is 0 and second is 13.
                val first = (j * (tubularSegments + 1) + i).toShort()
                val second = ((j + 1) * (tubularSegments + 1) + i).toShort()

                tIndices.add(first)
                tIndices.add(second)
                tIndices.add((first + 1).toShort())

                tIndices.add(second)
                tIndices.add((second + 1).toShort())
                tIndices.add((first + 1).toShort())
            }
        }

        torusVertexBuffer = ByteBuffer.allocateDirect(tVertices.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(tVertices.toFloatArray()); position(0)
        }
        torusNormalBuffer = ByteBuffer.allocateDirect(tNormals.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(tNormals.toFloatArray()); position(0)
        }
        torusIndexBuffer = ByteBuffer.allocateDirect(tIndices.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer().apply {
            put(tIndices.toShortArray()); position(0)
        }
        // 1296 indices, with a highest value of 246.
        torusIndexCount = tIndices.size
    }
}
