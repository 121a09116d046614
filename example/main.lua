-- A short game script: it requires the three plugins, calls each of their functions and prints what
-- the listeners receive. Run it with: mvn -q test -Dtest=Launcher -Dmain.lua=example/main.lua

local analytics = require "plugin.googleAnalytics.v2"
analytics.init()
analytics.logScreenName("Menu")
analytics.logEvent("level_end", "win", "world1", 3)
analytics.logEvent("level_end", {level = 3, time = 12.5, hard = true, name = "w1", code = "42"})

local gameanalytics = require "plugin.gameanalytics_tornenor"
gameanalytics.init(function(event)
    print("gameanalytics listener: " .. event.name .. " " .. tostring(event.message))
end)
gameanalytics.configureBuild("1.0.0")
gameanalytics.setEnabledInfoLog(true)
gameanalytics.initialize({gameKey = "demo-game-key", gameSecret = "demo-game-secret"})
gameanalytics.addDesignEvent({eventId = "tutorial:done", value = 2})
gameanalytics.addProgressionEvent({progressionStatus = "Complete", progression01 = "world1", progression02 = "level3", score = 120})
gameanalytics.addImpressionMaxEvent("max", {country = "NO", network_name = "demo", adunit_format = "INTER", revenue = 0.002})
gameanalytics.show("Welcome")

local usercentrix = require "plugin.usercentrix_tornenor"
usercentrix.init(function(event)
    print("usercentrix listener: " .. event.name .. " " .. event.phase .. " " .. tostring(event.type)
        .. " isError=" .. tostring(event.isError) .. " data=" .. tostring(event.data))
end, {rulesetId = "demoRuleset"})
