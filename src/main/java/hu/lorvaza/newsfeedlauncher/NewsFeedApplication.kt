package hu.lorvaza.newsfeedlauncher

import android.app.Application

class NewsFeedApplication : Application()
