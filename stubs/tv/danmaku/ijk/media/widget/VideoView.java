package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for ijkplayer's VideoView (a native video renderer that is not rebuilt here): a plain
 * View that decodes and draws nothing. setVideoPath opens a TCP connection to the stream URL's host
 * and port (554 when none) off the main thread, then calls the prepared listener on the main
 * thread, or the error listener when it cannot connect. A stream that closes while playing reports
 * MEDIA_INFO_BUFFERING_START to the info listener. stopPlayback closes the stream.
 */
public class VideoView extends View {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnInfoListener onInfo;
    private IMediaPlayer.OnErrorListener onError;
    private Socket stream;
    private boolean playing;
    private long position, startedAt;
    private float volume;

    /** No frames are decoded, so the video's size stays unknown (0). */
    private final IMediaPlayer player = new IMediaPlayer() {
        public int getVideoWidth() {
            return 0;
        }

        public int getVideoHeight() {
            return 0;
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        Uri uri = Uri.parse(path);
        final String host = uri.getHost();
        final int port = uri.getPort() < 0 ? 554 : uri.getPort();
        final Socket socket = new Socket();
        stream = socket;
        new Thread(new Runnable() {
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                } catch (IOException | IllegalArgumentException e) {
                    report(socket, new Runnable() {
                        public void run() {
                            if (onError != null) {
                                onError.onError(player, MEDIA_ERROR_UNKNOWN, 0);
                            }
                        }
                    });
                    return;
                }
                report(socket, new Runnable() {
                    public void run() {
                        if (onPrepared != null) {
                            onPrepared.onPrepared(player);
                        }
                    }
                });
                try {
                    InputStream in = socket.getInputStream();
                    while (in.read() != -1) {
                        // the stream's data is not decoded
                    }
                } catch (IOException closed) {
                }
                report(socket, new Runnable() {
                    public void run() {
                        if (playing && onInfo != null) {
                            onInfo.onInfo(player, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                        }
                    }
                });
            }
        }, "VideoView").start();
    }

    /** Runs the report on the main thread, unless the stream was closed or replaced meanwhile. */
    private void report(final Socket socket, final Runnable report) {
        mainThread.post(new Runnable() {
            public void run() {
                if (socket == stream) {
                    report.run();
                }
            }
        });
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            stream = null;
        }
    }

    public void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public void setVideoLayout(int layout) {
        // nothing is drawn, so no size to lay out
    }

    public void setMediaController(MediaController controller) {
        // no controls: nothing is drawn
    }

    public void setMediaBufferingIndicator(View bufferingIndicator) {
        // the player shows and hides its own indicators
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setMuteAudio(float muteAudio) {
        // nothing is decoded, so there is no sound to mute
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        // no data is buffered, so there is no progress to report
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }
}
