package com.belvilor.ryb.kindergarten;
import org.junit.Test;
public class BuildSmokeTest { @Test public void t() {} }
