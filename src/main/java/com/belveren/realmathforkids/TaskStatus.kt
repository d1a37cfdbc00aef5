package com.belveren.realmathforkids

/**
 * Life cycle of a CoroutinesAsyncTask: it runs once.
 */
enum class TaskStatus {
    PENDINGStatus,
    RUNNINGStatus,
    FINISHEDStatus
}
