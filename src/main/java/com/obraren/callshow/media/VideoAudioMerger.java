/*
 * Splits a video with sound into an audio-only file and a video-only file, both MP4, by copying
 * encoded samples without decoding. extract runs copyTrack twice over the same source. Each run
 * has its own MediaExtractor and MediaMuxer, and both are released in finally. Only the video copy
 * decides the result.
 */
package com.obraren.callshow.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音视频分离：把带声音的视频拆成一个纯视频文件和一个音频文件（均为 MP4 封装，不重新编码）
 */
public final class VideoAudioMerger {

    private VideoAudioMerger() {
    }

    /**
     * 在调用线程上执行。源视频没有音轨时只写出视频。
     *
     * @return 视频轨写出成功时为 true
     */
    public static boolean extract(String srcWithAudio, String audioOut, String videoOut) {
        // The audio result is ignored. A source with no audio track, or a failed audio copy, still
        // returns the video outcome.
        copyTrack(srcWithAudio, "audio/", audioOut);
        return copyTrack(srcWithAudio, "video/", videoOut);
    }

    /**
     * 把第一条 MIME 以 mimePrefix 开头的轨道原样写入 out
     */
    private static boolean copyTrack(String src, String mimePrefix, String out) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            int track = -1;
            // The loop stops at the first match, so a file with two video tracks copies only the
            // first.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    track = i;
                }
            }
            if (track < 0) {
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // The buffer must hold the largest sample. The track's declared max input size is used
            // when present, otherwise 1 MiB.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns -1 at end of stream, which ends the loop; its byte count goes
            // straight into info.size.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                // MediaExtractor.SAMPLE_FLAG_SYNC 与 MediaCodec.BUFFER_FLAG_KEY_FRAME 同值
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
