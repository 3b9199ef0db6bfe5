// Stand-in for the host framework's error of a worker thread that died.
package com.welroro.ccb.sfw.domain;

public class WorkerDeath extends RuntimeException
{
}
