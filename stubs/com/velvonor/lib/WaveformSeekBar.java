// Stand-in for the waveform view library com.velvonor.lib (which can't be had): a small working
// waveform seek bar. It reads 16-bit PCM WAV files only (other formats throw), draws plain bars,
// markers as vertical lines, and moves the progress by touch. It reads no XML attributes.
package com.velvonor.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A seek bar drawn as a waveform. Progress runs from 0 to {@link #getMaxProgress()}, in whatever
 * unit the caller uses. The part before the progress is drawn in one colour, the rest in another;
 * each {@link #getMarker() marker} (position to label) is a vertical line with its label.
 */
public class WaveformSeekBar extends View {
    private static final int BAR_COUNT = 200;
    private static final int PLAYED_COLOR = 0xFFFF9800;
    private static final int REMAINING_COLOR = 0xFF9E9E9E;
    private static final int MARKER_COLOR = 0xFFE53935;

    private float progress = 0f;
    private float maxProgress = 100f;
    /** Peak amplitude per bar, 0..1; empty until samples are loaded. Replaced whole, never edited. */
    private volatile float[] peaks = new float[0];
    private Map<Float, String> marker;
    private SeekBarOnProgressChanged onProgressChanged;

    private final Paint playedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint remainingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public WaveformSeekBar(Context context) {
        this(context, null);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        playedPaint.setColor(PLAYED_COLOR);
        remainingPaint.setColor(REMAINING_COLOR);
        markerPaint.setColor(MARKER_COLOR);
        markerPaint.setStrokeWidth(2f * density);
        markerTextPaint.setColor(MARKER_COLOR);
        markerTextPaint.setTextSize(12f * density);
        setClickable(true);
    }

    // ----- progress -----

    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress and redraws. The value is kept as given (the bar may be told its maximum
     * later); drawing clamps it to 0..maxProgress. The listener is told with fromUser false.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
        SeekBarOnProgressChanged listener = onProgressChanged;
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    // ----- markers and listener -----

    /** @return the marker map (position to label), or null; the same map that was set */
    public Map<Float, String> getMarker() {
        return marker;
    }

    /** Sets the marker map; it is kept, not copied, so later changes show after invalidate(). */
    public void setMarker(Map<Float, String> marker) {
        this.marker = marker;
        invalidate();
    }

    public SeekBarOnProgressChanged getOnProgressChanged() {
        return onProgressChanged;
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged onProgressChanged) {
        this.onProgressChanged = onProgressChanged;
    }

    // ----- samples -----

    /**
     * Reads the samples of a 16-bit PCM WAV file and reduces them to at most 200 peak amplitudes,
     * then redraws (with postInvalidate, so it may run on any thread). Blocks while reading.
     *
     * @throws IOException when the file can't be read, is not a RIFF/WAVE file, or is not 16-bit
     *                     PCM; the current waveform is then left as it was
     */
    public void setSampleFrom(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), 64 * 1024)) {
            peaks = readWavPeaks(in, file.length());
        }
        postInvalidate();
    }

    private static float[] readWavPeaks(InputStream in, long fileLength) throws IOException {
        byte[] header = new byte[12];
        readFully(in, header, header.length);
        if (!fourCc(header, 0).equals("RIFF") || !fourCc(header, 8).equals("WAVE")) {
            throw new IOException("Unsupported audio format: not a RIFF/WAVE file");
        }
        long position = 12;
        int channels = 0;
        int blockAlign = 0;
        byte[] chunkHeader = new byte[8];
        while (true) {
            try {
                readFully(in, chunkHeader, 8);
            } catch (EOFException e) {
                throw new IOException("WAV file has no data chunk");
            }
            position += 8;
            String id = fourCc(chunkHeader, 0);
            long size = le32(chunkHeader, 4) & 0xFFFFFFFFL;
            if (id.equals("fmt ")) {
                if (size < 16) {
                    throw new IOException("WAV fmt chunk too short");
                }
                byte[] fmt = new byte[(int) Math.min(size, 64)];
                readFully(in, fmt, fmt.length);
                skipFully(in, size - fmt.length + (size & 1));
                position += size + (size & 1);
                int audioFormat = le16(fmt, 0);
                channels = le16(fmt, 2);
                blockAlign = le16(fmt, 12);
                int bitsPerSample = le16(fmt, 14);
                if (audioFormat == 0xFFFE && fmt.length >= 26) {
                    // WAVE_FORMAT_EXTENSIBLE: the real format code starts the sub-format GUID.
                    audioFormat = le16(fmt, 24);
                }
                if (audioFormat != 1 || bitsPerSample != 16) {
                    throw new IOException("Unsupported audio format: only 16-bit PCM WAV is read"
                            + " (format " + audioFormat + ", " + bitsPerSample + " bits)");
                }
                if (channels < 1 || blockAlign < channels * 2) {
                    throw new IOException("WAV fmt chunk is inconsistent");
                }
            } else if (id.equals("data")) {
                if (channels == 0) {
                    throw new IOException("WAV data chunk before fmt chunk");
                }
                long available = Math.max(0, fileLength - position);
                long dataSize = (size == 0 || size == 0xFFFFFFFFL) ? available : Math.min(size, available);
                return peaksOf(in, dataSize / blockAlign, channels, blockAlign);
            } else {
                skipFully(in, size + (size & 1));
                position += size + (size & 1);
            }
        }
    }

    private static float[] peaksOf(InputStream in, long frames, int channels, int blockAlign)
            throws IOException {
        int bars = (int) Math.min(BAR_COUNT, frames);
        float[] result = new float[bars];
        if (bars == 0) {
            return result;
        }
        int[] maxAbs = new int[bars];
        int framesPerRead = Math.max(1, (64 * 1024) / blockAlign);
        byte[] buffer = new byte[framesPerRead * blockAlign];
        long frame = 0;
        while (frame < frames) {
            int want = (int) Math.min(framesPerRead, frames - frame);
            int got = readUpTo(in, buffer, want * blockAlign) / blockAlign;
            if (got == 0) {
                break; // file shorter than its header says
            }
            for (int f = 0; f < got; f++, frame++) {
                int bar = (int) (frame * bars / frames);
                int base = f * blockAlign;
                for (int c = 0; c < channels; c++) {
                    int sample = (short) le16(buffer, base + c * 2);
                    int abs = Math.abs(sample);
                    if (abs > maxAbs[bar]) {
                        maxAbs[bar] = abs;
                    }
                }
            }
        }
        for (int i = 0; i < bars; i++) {
            result[i] = Math.min(1f, maxAbs[i] / 32768f);
        }
        return result;
    }

    private static String fourCc(byte[] b, int off) {
        return new String(b, off, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
                | ((b[off + 3] & 0xff) << 24);
    }

    private static void readFully(InputStream in, byte[] b, int len) throws IOException {
        if (readUpTo(in, b, len) < len) {
            throw new EOFException("Unexpected end of WAV file");
        }
    }

    private static int readUpTo(InputStream in, byte[] b, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(b, total, len - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException("Unexpected end of WAV file");
                skipped = 1;
            }
            n -= skipped;
        }
    }

    // ----- layout and drawing -----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Math.max(getSuggestedMinimumWidth(), (int) (200 * density));
        int desiredHeight = Math.max(getSuggestedMinimumHeight(), (int) (64 * density));
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    /** @return progress as a fraction 0..1 of maxProgress */
    private float fractionOf(float value) {
        if (!(maxProgress > 0f)) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, value / maxProgress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerY = top + height / 2f;
        float playedX = left + fractionOf(progress) * width;
        float minBar = Math.max(1f, density);

        float[] bars = peaks;
        if (bars.length == 0) {
            // No samples yet: a flat line.
            canvas.drawRect(left, centerY - minBar / 2f, playedX, centerY + minBar / 2f, playedPaint);
            canvas.drawRect(playedX, centerY - minBar / 2f, left + width, centerY + minBar / 2f, remainingPaint);
        } else {
            float slot = width / bars.length;
            float gap = slot > 3f * density ? density : 0f;
            for (int i = 0; i < bars.length; i++) {
                float x0 = left + i * slot;
                float x1 = x0 + slot - gap;
                float half = Math.max(minBar, bars[i] * height) / 2f;
                Paint paint = (x0 + x1) / 2f <= playedX ? playedPaint : remainingPaint;
                canvas.drawRect(x0, centerY - half, x1, centerY + half, paint);
            }
        }

        Map<Float, String> markers = marker;
        if (markers != null && maxProgress > 0f) {
            for (Map.Entry<Float, String> entry : markers.entrySet()) {
                Float position = entry.getKey();
                if (position == null || position < 0f || position > maxProgress) {
                    continue;
                }
                float x = left + fractionOf(position) * width;
                canvas.drawLine(x, top, x, top + height, markerPaint);
                String label = entry.getValue();
                if (label != null && !label.isEmpty()) {
                    float textWidth = markerTextPaint.measureText(label);
                    float textX = Math.min(x + 2f * density, left + width - textWidth);
                    canvas.drawText(label, Math.max(left, textX), top - markerTextPaint.ascent(), markerTextPaint);
                }
            }
        }
    }

    // ----- touch -----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveToTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveToTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveToTouch(event.getX());
                setPressed(false);
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveToTouch(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
        progress = fraction * Math.max(0f, maxProgress);
        invalidate();
        SeekBarOnProgressChanged listener = onProgressChanged;
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
