/*
 * Records microphone audio as AMR-NB into one fixed file in the app cache directory, through one
 * shared instance. startRecording removes any earlier recording, configures a new MediaRecorder,
 * prepares and starts it, and stores when recording began.
 */
package app.audio;

import android.content.ContextWrapper;
import android.media.MediaRecorder;

import com.zallarel.camera.MyApplication;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    public MediaRecorder recorder;
    public static AudioRecorder instance;
    public long startTime;

    /**
     * Always returns the same path, so each recording replaces the previous one; the cache
     * directory is created first if it is absent.
     */
    public File getAudioFile() {
        File baseFile = new ContextWrapper(MyApplication.appContext).getCacheDir();
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        return new File(baseFile, "audio.amr");
    }

    /**
     * 单例模式
     */
    public static AudioRecorder getInstance() {
        // Checked twice so the lock is only taken while no instance exists yet, and a thread that
        // waited on the lock does not create a second one.
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null){
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        try {
            File audio = getAudioFile();

            if (audio.exists()) {
                audio.delete();
            }
            // 1.实例化MediaRecorder
            recorder = new MediaRecorder();
            // 2.设置录音来源--麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //3.设置录音输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 4.设置录音文件压缩格式
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 5.设置录音文件输出路径
            recorder.setOutputFile(audio.getAbsolutePath());

            // MediaRecorder's state machine requires the source, format, encoder and output to be
            // set in the order above before prepare; a wrong order or an unusable path throws, and
            // the catch handles it.
            recorder.prepare();
            // Taken after prepare so the stored time sits as close as possible to the moment
            // start() begins capturing.
            startTime = System.currentTimeMillis();
            // 6.开始录音
            recorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // Releases the native recorder and leaves the field null, so a null recorder means
            // recording did not start.
            recorder.release();
            recorder = null;
        }
    }
}
