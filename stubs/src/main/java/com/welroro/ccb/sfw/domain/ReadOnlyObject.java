// Stand-in for the host framework's marker of domain objects that are only read.
package com.welroro.ccb.sfw.domain;

public interface ReadOnlyObject
{
}
