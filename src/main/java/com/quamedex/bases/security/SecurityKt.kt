package com.quamedex.bases.security
