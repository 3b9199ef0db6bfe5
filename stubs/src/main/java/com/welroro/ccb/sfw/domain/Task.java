// Stand-in for the host framework's unit of work for a worker thread.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.SystemException;
import com.welroro.ccb.func.ect.ValidationException;

public abstract class Task
{
   public abstract void perform() throws SystemException, ComponentException, ValidationException;
}
