package com.belveren.realmathforkids

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine based replacement for AsyncTask: pre-execute and post-execute run on the main
 * thread, the background work on the given dispatcher.
 */
abstract class CoroutinesAsyncTask<Params, Progress, Result> {
    private var job: Job? = null
    private var deferred: Deferred<Result>? = null
    private var cancelled : Boolean = false
    private val tag: String by lazy {
        CoroutinesAsyncTask::class.java.simpleName
    }
    private var status: TaskStatus = TaskStatus.PENDINGStatus

    open fun onPreExecute() {}

    open fun onPostExecute(result: Result?) {}

    abstract fun doInBackground(vararg params: Params): Result

    fun execute(vararg params: Params) {
        runTask(Dispatchers.Default, *params)
    }

    private fun runTask(
        dispatcher: CoroutineDispatcher,
        vararg params: Params
    ) {
        when (status) {
            TaskStatus.RUNNINGStatus -> throw IllegalStateException(
                "Task is already running."
            )
            TaskStatus.FINISHEDStatus -> throw IllegalStateException(
                "Task has already been executed"
            )
            else -> Unit
        }

        status = TaskStatus.RUNNINGStatus

        GlobalScope.launch(Dispatchers.Main) {
            job = launch(Dispatchers.Main) {
                onPreExecute()
                deferred = async(dispatcher) { doInBackground(*params) }
            }

            job!!.join()

            if(!cancelled) {
                withContext(Dispatchers.Main) {
                    onPostExecute(deferred!!.await())
                    status = TaskStatus.FINISHEDStatus
                }
            }
        }
    }
}
