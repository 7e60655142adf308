package cn.callera.player.example;

import cn.callera.player.controller.BasePlayerController;

/**
 * The game's controller; the framework calls its methods as requests of a session.
 */
public class ExamplePlayerController extends BasePlayerController {
}
