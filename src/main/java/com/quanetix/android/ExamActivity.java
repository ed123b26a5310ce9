package com.quanetix.android;

/** Shows an exam record (type 2). */
public class ExamActivity extends RecordActivity {
}
