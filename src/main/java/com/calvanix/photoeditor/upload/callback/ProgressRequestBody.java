/*
 * Wraps a request body so that writing it reports upload progress. With a listener, writeTo
 * serializes the whole wrapped body into memory, then copies it to the sink in 4 KiB chunks and
 * flushes and reports after each chunk.
 */
package com.calvanix.photoeditor.upload.callback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    private RequestBody body;
    //进度回调接口
    private ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Without a listener the body is streamed straight through, with no buffering and no
        // reports.
        if (null == listener) {
            body.writeTo(sink);
            return;
        }

        // Holds the entire body in memory, so its total size is known before any byte is sent.
        Buffer bufferedSink = new Buffer();
        body.writeTo(bufferedSink);
        long totalSize = bufferedSink.size();
        if (totalSize == -1) return;

        long curSize = 0;
        long MAX_BUFFER_SIZE = 1024 * 4;
        // Stops once at most 4096 bytes remain. For 10000 bytes it sends up to 4096 and 8192, then
        // the last 1808 below, reporting 40, 81 and 100 percent.
        while (curSize + MAX_BUFFER_SIZE < totalSize) {
            bufferedSink.copyTo(sink.buffer(), curSize, MAX_BUFFER_SIZE);
            sink.flush();
            curSize += MAX_BUFFER_SIZE;
            listener.update(curSize, totalSize);

        }
        bufferedSink.copyTo(sink.buffer(), curSize, totalSize - curSize);
        sink.flush();
        listener.update(totalSize, totalSize);
        bufferedSink.clear();
    }
}
