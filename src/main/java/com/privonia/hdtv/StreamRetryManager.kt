package com.privonia.hdtv

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Quản lý retry tự động khi stream bị lỗi
 */
class StreamRetryManager {
    /**
     * retryCount survives between startRetry calls. Once it reaches MAX_RETRY_ATTEMPTS, later
     * calls launch a job that exits at once, with no retry and no callback, until reset() or
     * cancelRetry() clears it.
     */
    companion object {
        private const val TAG = "StreamRetryManager"
        const val MAX_RETRY_ATTEMPTS = 3
        private const val RETRY_DELAY_MS = 2000L // delay cơ bản, nhân với số lần retry
    }

    private var retryCount = 0
    private var retryJob: Job? = null
    private var scope: CoroutineScope? = null

    fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    /**
     * Kiểm tra xem có nên retry không
     */
    fun shouldRetry(error: Throwable): Boolean {
        // A null message becomes "", which matches no pattern, so the error is not retried.
        val message = error.message ?: ""
        
        // Retry cho lỗi response code 5xx, timeout và lỗi kết nối
        return message.contains("Response code: 521", ignoreCase = true) ||
               message.contains("Response code: 502", ignoreCase = true) ||
               message.contains("Response code: 503", ignoreCase = true) ||
               message.contains("Response code: 500", ignoreCase = true) ||
               message.contains("timeout", ignoreCase = true) ||
               message.contains("connection", ignoreCase = true)
    }

    /**
     * Reset retry count
     */
    fun reset() {
        retryCount = 0
    }

    /**
     * Bắt đầu retry process
     * @param onRetry callback để retry stream
     * @param onMaxRetriesReached callback khi đã retry đủ số lần
     */
    fun startRetry(
        onRetry: suspend () -> Unit,
        onMaxRetriesReached: () -> Unit
    ) {
        // Không bắt đầu retry mới khi retry job hiện tại vẫn đang chạy
        if (retryJob?.isActive == true) return
        
        // Without setScope, nothing runs: neither onRetry nor onMaxRetriesReached.
        val currentScope = scope ?: return

        retryJob = currentScope.launch {
            while (retryCount < MAX_RETRY_ATTEMPTS) {
                retryCount++
                
                // Đợi một chút trước khi retry (tăng dần theo số lần retry)
                val delayTime = RETRY_DELAY_MS * retryCount // 2s, 4s, 6s
                delay(delayTime)
                
                try {
                    onRetry()
                    // Nếu retry thành công, reset count và thoát
                    retryCount = 0
                    return@launch
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // Nếu đã retry đủ số lần mà vẫn không thành công
                    if (retryCount >= MAX_RETRY_ATTEMPTS) {
                        onMaxRetriesReached()
                    }
                }
            }
        }
    }

    /**
     * Hủy retry job
     */
    fun cancelRetry() {
        // Zeroing the count makes the next startRetry begin again at the 2s wait.
        retryJob?.cancel()
        retryJob = null
        retryCount = 0
    }
}
