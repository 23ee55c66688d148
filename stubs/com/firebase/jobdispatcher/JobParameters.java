// Stand-in for firebase-jobdispatcher's job description (com.firebase.jobdispatcher.JobParameters).
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
