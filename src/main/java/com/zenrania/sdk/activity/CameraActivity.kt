/*
 * Shows a back-camera preview and captures one photo into the app's files directory. onCreate
 * waits for the camera provider future and then for the PreviewView to supply a viewport. Only
 * then does bindPreview build the Preview and ImageCapture use cases into one group and bind them
 * to this activity, which also wires up the take-photo button. A display listener keeps the
 * capture rotation matched to the container's display. onDestroy shuts down the capture executor
 * and unregisters that listener.
 */
package com.zenrania.sdk.activity

import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.zenrania.sdk.R

import com.google.common.util.concurrent.ListenableFuture

import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : AppCompatActivity() {
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Stays null until bindPreview runs, so the display listener and the take-photo handler reach
     * it through safe calls.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Single-thread executor created in onCreate; capture callbacks run on it, not on the main
     * thread.
     */
    private var cameraExecutors: ExecutorService? = null

    private val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Fires for changes on any display and reads the rotation of whatever display the container is
     * attached to.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<ConstraintLayout>(R.id.container)
            view?.let { view ->
                Log.e("hello","Rotation changed: ${view.display.rotation}")
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        }
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraExecutors = Executors.newSingleThreadExecutor()
        // Runs on the main executor, so the view lookups and camera binding happen on the UI
        // thread; get() returns at once because the future has completed.
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider = cameraProviderFuture.get()
            val previewView = findViewById<PreviewView>(R.id.previewView)!!
            // The viewport is null until the view has been laid out.
            if (previewView.getViewPort() != null) {
                bindPreview(cameraProvider)
            } else {
                // Waits for the preview view to be laid out so it can supply a viewport.
                previewView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        if (previewView.getViewPort() != null) {
                            // Removed before binding so the camera is bound only once, even if
                            // later layout passes occur.
                            previewView.removeOnLayoutChangeListener(this)
                            bindPreview(cameraProvider)
                        }
                    }
                })
            }
        }, ContextCompat.getMainExecutor(this))

        findViewById<AppCompatButton>(R.id.cancel)!!.setOnClickListener {
            finish()
        }
    }

    private fun bindPreview(cameraProvider : ProcessCameraProvider) {
        // Registered only after the provider is ready; a null handler delivers callbacks on the
        // calling thread's looper, here the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        var preview : Preview = Preview.Builder()
            .build()

        var cameraSelector : CameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView)!!.surfaceProvider)

        // The initial target rotation comes from the container's current display, and later
        // changes arrive through the display listener.
        imageCapture = ImageCapture
            .Builder()
            .setTargetRotation(findViewById<ConstraintLayout>(R.id.container)!!.display.rotation)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()

        val viewPort = findViewById<PreviewView>(R.id.previewView)!!.getViewPort()
        var useCaseGroup: UseCaseGroup? = null
        // Sharing the viewport across both use cases makes the saved image crop match what the
        // preview shows.
        if (viewPort != null) {
            val useCaseGroupBuilder: UseCaseGroup.Builder? =
                UseCaseGroup.Builder().addUseCase(preview)
            useCaseGroup = useCaseGroupBuilder!!.addUseCase(imageCapture!!)
                .setViewPort(viewPort)
                .build()
        }

        // If there is no viewport, nothing is bound and the take-photo button gets no click
        // handler.
        if (useCaseGroup != null) {
            bindToLiveCycle(cameraProvider, cameraSelector, useCaseGroup)
        }
    }

    private fun bindToLiveCycle(cameraProvider : ProcessCameraProvider, cameraSelector: CameraSelector, useCaseGroup: UseCaseGroup) {
        // Binding to this activity ties the camera's start and stop to its lifecycle.
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)

        // Every press writes the same file name in filesDir, replacing any earlier capture.
        findViewById<AppCompatButton>(R.id.takePhoto)!!.setOnClickListener {
            val outputFileOptions : ImageCapture.OutputFileOptions = ImageCapture.OutputFileOptions.Builder(
                File(filesDir,"cameraimage.jpg")
            ).build()
            imageCapture?.takePicture(outputFileOptions, cameraExecutors!!, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Runs on cameraExecutors; no data Intent is set, so the result carries only
                    // RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }

                // Failures are only logged, and the activity stays open so the user can press the
                // button again.
                override fun onError(error: ImageCaptureException) {
                    Log.e("Heelo","Image capture failed")
                }
            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops new tasks from being accepted but lets tasks already queued finish.
        cameraExecutors?.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }
}
